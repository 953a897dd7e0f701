package com.brarezo.trys.crash.email;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 发送邮件
 */
public class Email {
    /**
     * 邮件服务器
     */
    private String host;
    /**
     * 邮件接收人
     */
    private String addressTo;
    /**
     * 邮件发送人的 用户名/密码
     */
    private String userName, pwd;

    /**
     * The properties object is shared across calls, so each send overwrites the same host and auth
     * keys instead of starting from fresh settings.
     */
    Properties props = new Properties();

    /**
     * @param host 邮件服务器
     */
    public void setHost(String host) {
        // A null host is ignored, so the previous host stays; if none was ever set, send puts a
        // null value into the properties.
        if (host != null) {
            this.host = host;
        }
    }

    /**
     * @param userName 邮件发送人的用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @param pwd 邮件发送人的密码
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * @param addressTo 邮件接收人
     */
    public void setAddressTo(String addressTo) {
        this.addressTo = addressTo;
    }

    /**
     * 发送邮件
     *
     * @param title   邮件的标题
     * @param content 邮件内容
     */
    public void send(String title, String content) {
        try {
            // The sender address is the login user name, so userName must be a full mail address,
            // not just an account name.
            Address addressFrom = new InternetAddress(userName, "George Bush");
            Address addressTos = new InternetAddress(addressTo, "George Bush");

            props.put("mail.smtp.host", host);
            props.put("mail.smtp.auth", "true");
            PopupAuthenticator auth = new PopupAuthenticator(userName, pwd);
            // Session.getInstance builds a new session on every call, and the authenticator
            // supplies the same credentials that connect passes explicitly below.
            Session session = Session.getInstance(props, auth);
            MimeMessage message = new MimeMessage(session);
            message.setContent(content, "text/plain");// 内容
            message.setSubject(title);// 标题
            message.setFrom(addressFrom);// 发件人
            message.addRecipient(Message.RecipientType.TO, addressTos);// 收件人
            message.saveChanges();
            Transport transport = session.getTransport("smtp");
            transport.connect(host, userName, pwd);
            // The static send opens its own connection from the session and does not use the
            // transport connected above, so the login here happens twice; that transport is closed
            // even when the send fails.
            try {
                Transport.send(message);
            } finally {
                transport.close();
            }
        } catch (UnsupportedEncodingException e) {
            // Failures are only printed and never rethrown, so callers cannot tell whether the
            // mail was sent.
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so every instance keeps a reference to its enclosing Email.
     */
    class PopupAuthenticator extends Authenticator {
        private String userName;// 邮箱用户名

        private String pwd;// 邮箱密码

        public PopupAuthenticator(String userName, String pwd) {
            this.userName = userName;
            this.pwd = pwd;
        }

        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(userName, pwd);
        }
    }
}
