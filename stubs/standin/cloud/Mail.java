/*
 * Stand-in for an e-mail the vendor cloud sends (sign-up and reset codes, push e-mail codes,
 * share invitations, alarm e-mails). The cloud stand-in puts it in its mailbox instead of sending
 * it; tests read CloudServer.get().mailbox(address).
 */
package standin.cloud;

public class Mail {
    public final String to;
    public final String subject;
    public final String body;
    /** The verification code the mail carries, or null. */
    public final String code;
    public final long sentMillis;

    Mail(String to, String subject, String body, String code) {
        this.to = to;
        this.subject = subject;
        this.body = body;
        this.code = code;
        this.sentMillis = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "Mail{to=" + to + ", subject=" + subject + (code != null ? ", code=" + code : "") + "}";
    }
}
