/*
 * What a binding code asks for: a scan-code login of the personal account (RawQrPayload), a
 * binding on the default (domestic) platform (BindQrPayload), or a sign-in to a workspace on a
 * platform of its own (AuthQrPayload).
 */
package unnamed

sealed class BindingRequest

/** A scan-code login token, as the QR code or the legacy link carries it. */
data class RawQrPayload(val content: String) : BindingRequest()

data class BindQrPayload(val bindingCode: String) : BindingRequest()

data class AuthQrPayload(val configUrl: String, val bindingCode: String) : BindingRequest()
