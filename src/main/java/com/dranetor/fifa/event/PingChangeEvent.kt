/*
 * An empty marker event with no fields, told apart only by its class.
 */
package com.dranetor.fifa.event

class PingChangeEvent
