package net.dalrevio.setting

/**
 * All four share one host and app_id; only the fungsi parameter differs.
 */
const val LINK_LATEST = "https://content-host.example/?app_id=YOUR_APP_ID&fungsi=latest"
const val LINK_CATEGORY = "https://content-host.example/?app_id=YOUR_APP_ID&fungsi=category"
const val LINK_SETTINGS = "https://content-host.example/?app_id=YOUR_APP_ID&fungsi=setting"
const val LINK_UPDATE = "https://content-host.example/?app_id=YOUR_APP_ID&fungsi=notif"
