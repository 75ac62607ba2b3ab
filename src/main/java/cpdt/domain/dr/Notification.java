/*
 * Holds the email text, the subject choice and four notification email recipients for one item.
 * Each recipient field starts as its own new NotificationEmail, so its getter returns an object
 * ready to fill unless a setter has replaced it. The text and subject start null.
 */
package cpdt.domain.dr;

import cpdt.domain.common.NotificationEmail;

/**
 * Who is told by email about an item's progress, and what the email says.
 */
public class Notification {
    private String emailTxt;
    /**
     * Null until set; otherwise one of ORDER_ID, ITEM_REF2 or TRACKING_NUM.
     */
    private NotificationEmailSubject emailSubject;
    /**
     * Each recipient field gets its own instance, so changing one recipient through its getter
     * leaves the other three untouched.
     */
    private NotificationEmail clientNotifEmail = new NotificationEmail();
    private NotificationEmail clientNotifEmail2 = new NotificationEmail();
    private NotificationEmail mailedByNotifEmail = new NotificationEmail();
    private NotificationEmail moboNotifEmail = new NotificationEmail();

    public String getEmailTxt() {
        return emailTxt;
    }

    public void setEmailTxt(String emailTxt) {
        this.emailTxt = emailTxt;
    }

    public NotificationEmailSubject getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(NotificationEmailSubject emailSubject) {
        this.emailSubject = emailSubject;
    }

    public NotificationEmail getClientNotifEmail() {
        return clientNotifEmail;
    }

    public void setClientNotifEmail(NotificationEmail clientNotifEmail) {
        this.clientNotifEmail = clientNotifEmail;
    }

    public NotificationEmail getClientNotifEmail2() {
        return clientNotifEmail2;
    }

    public void setClientNotifEmail2(NotificationEmail clientNotifEmail2) {
        this.clientNotifEmail2 = clientNotifEmail2;
    }

    public NotificationEmail getMailedByNotifEmail() {
        return mailedByNotifEmail;
    }

    public void setMailedByNotifEmail(NotificationEmail mailedByNotifEmail) {
        this.mailedByNotifEmail = mailedByNotifEmail;
    }

    public NotificationEmail getMoboNotifEmail() {
        return moboNotifEmail;
    }

    public void setMoboNotifEmail(NotificationEmail moboNotifEmail) {
        this.moboNotifEmail = moboNotifEmail;
    }
}
