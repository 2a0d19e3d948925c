/*
 * Constants are lowercase, so name() returns push_notification or email_notification.
 */
package de.renvevia.acardo.model

enum class ConsentType {
    push_notification,
    email_notification
}
