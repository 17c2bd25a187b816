package com.dranetor.fifa.event

/** Posted when the stored lines change outside a server fetch, such as an import. */
class ProfileChangeEvent
