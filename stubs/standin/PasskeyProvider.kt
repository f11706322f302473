// Stand-in for the phone's passkey provider (Google Play services' sign-in), not rebuilt: it keeps
// one passkey a relying party in memory, and androidx finds it, as it finds the real one, through
// a declared service's meta-data androidx.credentials.CREDENTIAL_PROVIDER_KEY.
package standin

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.*
import androidx.credentials.exceptions.*
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.Executor

class PasskeyProvider(context: Context) : CredentialProvider {
  companion object {
    val passkeys = mutableMapOf<String, String>()
  }

  private fun credential(id: String) = JSONObject().put("id", id).put("rawId", id).put("type", "public-key")

  override fun isAvailableOnDevice() = true

  override fun onCreateCredential(
    context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
    executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
  ) {
    val json = JSONObject((request as CreatePublicKeyCredentialRequest).requestJson)
    val id = UUID.randomUUID().toString()
    passkeys[json.getJSONObject("rp").getString("id")] = id
    // Returns only id, rawId and type, without the response object holding the attestation that a
    // WebAuthn registration result carries.
    executor.execute { callback.onResult(CreatePublicKeyCredentialResponse(credential(id).toString())) }
  }

  override fun onGetCredential(
    context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
    executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
  ) {
    val json = JSONObject((request.credentialOptions[0] as GetPublicKeyCredentialOption).requestJson)
    val id = passkeys[json.optString("rpId")]
    executor.execute {
      if (id == null) callback.onError(NoCredentialException())
      else callback.onResult(GetCredentialResponse(PublicKeyCredential(
        credential(id).put("challenge", json.getString("challenge")).toString())))
    }
  }

  override fun onClearCredential(
    request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
    executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>,
  ) = executor.execute { passkeys.clear(); callback.onResult(null) }
}
