/*
 * Receives the outcome of MainActivity.startVpn: onSuccess after the service starts, onFail when
 * the permission is refused.
 */
package com.dranetor.fifa.intefaces

interface OnVpnListener {
    fun onSuccess()
    fun onFail()
}
