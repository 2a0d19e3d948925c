/*
 * Enumerates eleven app, brochure, deal and push event kinds as constants without fields or
 * behaviour.
 */
package de.renvevia.acardo.model

enum class EventType {
    BROCHURE_PAGE_LINK_CLICKED,
    APP_STARTED,
    BROCHURE_VIEWED,
    BROCHURE_PAGE_EXITED,
    DEAL_LINK_CLICKED,
    DEAL_PREVIEWED,
    APP_OPENED,
    BROCHURE_CLICKED,
    BROCHURE_PAGE_VIEWED,
    PUSH_DELIVERED,
    PUSH_CLICKED
}
