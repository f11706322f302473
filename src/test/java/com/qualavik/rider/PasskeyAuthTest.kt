/*
 * Drives the passkey channel through Host, covering availability and argument errors, a
 * create-then-sign-in round trip scoped by relying party, and the UNAVAILABLE code when no
 * provider is declared.
 */
package com.qualavik.rider

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasskeyAuthTest {
  private val creation = """{"rp":{"id":"a.example"},"user":{"id":"dTE","name":"ann"},"challenge":"c0"}"""
  /**
   * Error replies read "code message", so the code is the text before the first space; a null
   * reply stays null.
   */
  private fun code(reply: String?) = reply?.substringBefore(" ")

  @Test
  fun answersAvailabilityAndRejectsBadCalls() {
    val host = Host()
    assertEquals("true", host.call("isAvailable"))
    assertEquals("not implemented", host.call("signOut"))
    for (method in listOf("getAssertion", "createPasskey")) {
      assertEquals("BAD_ARGS", code(host.call(method)))
      assertEquals("BAD_ARGS", code(host.call(method, " ")))
    }
    // With the user's name removed, the request passes the argument check but the call itself
    // fails, giving FAILED.
    assertEquals("FAILED", code(host.call("createPasskey", creation.replace(""","name":"ann"""", ""))))
  }

  @Test
  fun signsInWithThePasskeySetUpForThatRelyingPartyOnly() {
    val host = Host()
    val id = JSONObject(host.call("createPasskey", creation)).getString("id")
    val assertion = JSONObject(host.call("getAssertion", """{"rpId":"a.example","challenge":"c1"}"""))
    assertEquals(id, assertion.getString("id"))
    assertEquals("c1", assertion.getString("challenge"))
    // Passkeys are kept by relying-party id, so b.example, for which none was created, gets
    // NO_CREDENTIAL.
    assertEquals("NO_CREDENTIAL", code(host.call("getAssertion", """{"rpId":"b.example","challenge":"c2"}""")))
  }

  @Test
  fun isUnavailableWithoutAProvider() {
    val host = Host(declareProvider = false)
    assertEquals("UNAVAILABLE", code(host.call("getAssertion", """{"rpId":"a.example","challenge":"c1"}""")))
    assertEquals("UNAVAILABLE", code(host.call("createPasskey", creation)))
  }
}
