/*
 * Builds an ACTION_SEND intent and opens it through a chooser. Attachments go straight into the
 * intent, while recipients, subject, text and type wait in fields until send copies them in. One
 * intent lives per instance, so extras stay in place across repeated send calls.
 */
package baem.barmanager.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class MailUtil {

    private static final String DEFAULT_SUBJECT  = "Bar Manager";
    private static final String DEFAULT_MINE_TYPE = "text/plain"; 
    private String recipients;
    private String subject;
    private String text;
    private String mineType;
    private Intent intent;
    private Context context;


    public MailUtil(Context cxt) {
        context = cxt;
        intent = new Intent(android.content.Intent.ACTION_SEND);
    }
    
    public void send() {
        
        // The whole recipients string becomes the single entry of the array that EXTRA_EMAIL
        // takes.
        if(recipients != null)
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipients });
        
        // Without a subject the mail still gets the default "Bar Manager".
        if(subject != null)
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        else
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, DEFAULT_SUBJECT);

        if(text != null)
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);  
        
        // Without a type set, the intent falls back to text/plain.
        if(mineType != null)
            intent.setType(mineType);
        else
            intent.setType(DEFAULT_MINE_TYPE);
        
        context.startActivity(Intent.createChooser(intent, "Send mail..."));
    }
    
    
    /**
     * Both overloads write the same EXTRA_STREAM key, so a second call replaces the first and only
     * one attachment is sent.
     */
    public void addAttachment(String attachementUrl) {
      intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachementUrl) );  
    }
    
    public void addAttachment(File file) {
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file) );  
      }
    
    
    public String getRecipients() {
        return recipients;
    }


    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }


    public String getSubject() {
        return subject;
    }


    public void setSubject(String subject) {
        this.subject = subject;
    }


    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }

    public void setMineType(String mineType) {
        this.mineType = mineType;
    }
    
    public String getMineType() {
        return mineType;
    }
 
}
