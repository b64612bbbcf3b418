package com.valraren.gamesdk.models

/**
 * Immutable server entry that pairs a numeric id with its display name.
 */
data class Server(val serverId: Int, val serverName: String)
