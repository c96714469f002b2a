/*
 * Feedback form. The text typed into feedback_message is handed to an e-mail app through an
 * ACTION_SENDTO intent, addressed to the feedback_support_email string. The subject is the app
 * name followed by the feedback title. The back button and the Back key both close the screen with
 * a rightward slide.
 */
package com.dordanex.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Sends the message that the user writes here by e-mail to the support address.
 */
public class FeedbackActivity extends Activity {
    ImageButton ib_back;
    EditText message;
    TextView sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.title)).setText(R.string.feedback);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares onBackPressed so that the header button and the Back key close the screen
                // the same way.
                onBackPressed();
            }
        });

        message = (EditText) findViewById(R.id.feedback_message);
        sendBtn = (TextView) findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI lets only e-mail apps take the intent, with the
                // support address already filled in as recipient.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.feedback_support_email), null));
                // Two strings joined by one space, for example an app name of "Software Update"
                // gives "Software Update Feedback" if the feedback string reads "Feedback".
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback));
                // Read when Send is tapped, so the body holds the text as it stands at that
                // moment.
                intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
