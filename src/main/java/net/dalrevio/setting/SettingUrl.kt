package net.dalrevio.setting

/**
 * All four share one host and app_id; only the fungsi parameter differs.
 * The host is the system property content.host.
 */
val CONTENT_HOST: String = System.getProperty("content.host", "https://content-host.example")
val LINK_LATEST = "$CONTENT_HOST/?app_id=YOUR_APP_ID&fungsi=latest"
val LINK_CATEGORY = "$CONTENT_HOST/?app_id=YOUR_APP_ID&fungsi=category"
val LINK_SETTINGS = "$CONTENT_HOST/?app_id=YOUR_APP_ID&fungsi=setting"
val LINK_UPDATE = "$CONTENT_HOST/?app_id=YOUR_APP_ID&fungsi=notif"
