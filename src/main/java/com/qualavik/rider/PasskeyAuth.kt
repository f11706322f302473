/*
 * Connects a Flutter method channel to Android Credential Manager so Dart code can check passkey
 * support, sign in with a passkey or create one. Requests with missing or blank JSON are rejected
 * with BAD_ARGS before any credential work starts. Each credential call runs as a coroutine on a
 * shared main-thread scope, moves the Credential Manager call to the IO dispatcher, and then
 * answers the channel with JSON or an error code. register must run for an engine before Dart
 * calls this channel.
 */
package com.qualavik.rider

import android.content.Context
import android.os.Build
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bridges Flutter to Android Credential Manager for passkey sign-in and setup.
 *
 * Channel "qualavik/passkey" — methods:
 * - isAvailable (Boolean)
 * - getAssertion {requestJson} (String authentication-response JSON)
 * - createPasskey {requestJson} (String registration-response JSON)
 */
object PasskeyAuth {
  private const val CHANNEL = "qualavik/passkey"
  /**
   * SupervisorJob keeps one failed request from cancelling the scope or other running requests,
   * and Dispatchers.Main makes replies to result happen on the platform thread.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  fun register(engine: FlutterEngine, context: Context) {
    MethodChannel(engine.dartExecutor.binaryMessenger, CHANNEL)
      .setMethodCallHandler { call, result ->
        when (call.method) {
          "isAvailable" -> result.success(supportsPasskeys())
          "getAssertion" -> {
            val requestJson = call.argument<String>("requestJson")
            // isNullOrBlank catches a missing key (null) as well as an empty or whitespace-only
            // string, and the labelled return ends the handler so no second reply is sent.
            if (requestJson.isNullOrBlank()) {
              result.error("BAD_ARGS", "requestJson is required", null)
              return@setMethodCallHandler
            }
            getAssertion(context, requestJson, result)
          }
          "createPasskey" -> {
            val requestJson = call.argument<String>("requestJson")
            if (requestJson.isNullOrBlank()) {
              result.error("BAD_ARGS", "requestJson is required", null)
              return@setMethodCallHandler
            }
            createPasskey(context, requestJson, result)
          }
          else -> result.notImplemented()
        }
      }
  }

  /**
   * Checks only the OS level (API 28 or above), not whether a credential provider or saved passkey
   * exists.
   */
  private fun supportsPasskeys(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

  private fun getAssertion(context: Context, requestJson: String, result: MethodChannel.Result) {
    scope.launch {
      try {
        val request = GetCredentialRequest(
          listOf(GetPublicKeyCredentialOption(requestJson)),
        )
        // The suspending call waits while the system UI is shown, and it resumes on Main once
        // withContext returns.
        val response = withContext(Dispatchers.IO) {
          CredentialManager.create(context).getCredential(context, request)
        }
        val credential = response.credential
        // The response may hold another credential type, which is reported as WRONG_TYPE instead
        // of being returned.
        if (credential is PublicKeyCredential) {
          result.success(credential.authenticationResponseJson)
        } else {
          result.error("WRONG_TYPE", "That credential is not a passkey.", null)
        }
      } catch (_: GetCredentialCancellationException) {
        result.error("CANCELLED", "Passkey sign-in was cancelled.", null)
      } catch (_: NoCredentialException) {
        result.error(
          "NO_CREDENTIAL",
          "No passkey for Qualavik is saved on this device.",
          null,
        )
      } catch (e: GetCredentialException) {
        result.error(
          "UNAVAILABLE",
          e.errorMessage?.toString() ?: "Passkey sign-in is not available on this device.",
          null,
        )
      } catch (e: Throwable) {
        // Anything that is not a Credential Manager exception ends up here as FAILED.
        result.error("FAILED", e.message ?: "Passkey sign-in failed.", null)
      }
    }
  }

  private fun createPasskey(context: Context, requestJson: String, result: MethodChannel.Result) {
    scope.launch {
      try {
        val request = CreatePublicKeyCredentialRequest(requestJson)
        val response = withContext(Dispatchers.IO) {
          CredentialManager.create(context).createCredential(context, request)
        }
        // createCredential returns the general response type, so the passkey-specific JSON is read
        // only after this type check.
        if (response is CreatePublicKeyCredentialResponse) {
          result.success(response.registrationResponseJson)
        } else {
          result.error("WRONG_TYPE", "That credential is not a passkey.", null)
        }
      } catch (_: CreateCredentialCancellationException) {
        // Cancellation is caught before its parent CreateCredentialException so that Dart gets
        // CANCELLED and not UNAVAILABLE.
        result.error("CANCELLED", "Setting up the passkey was cancelled.", null)
      } catch (e: CreateCredentialException) {
        result.error(
          "UNAVAILABLE",
          e.errorMessage?.toString() ?: "This phone cannot save a passkey right now.",
          null,
        )
      } catch (e: Throwable) {
        result.error("FAILED", e.message ?: "Could not save the passkey.", null)
      }
    }
  }
}
