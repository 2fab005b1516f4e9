package app.mood.entity

/**
 * Which ads may show: showAd and adBanner 1 allow them, cleanUser 1 (a user who has them removed)
 * forbids them.
 */
class AppConfig {
    var showAd = 1
    var adBanner = 1
    var cleanUser = 0
}
