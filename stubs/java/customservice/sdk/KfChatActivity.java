package customservice.sdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for the customer-service SDK's chat screen: titled with the agent's name, it shows
 * what the user sends (no agent answers here).
 */
public class KfChatActivity extends AppCompatActivity {
    public static final String EXTRA_PEER = "peer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_PEER));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView chat = new TextView(this);
        final EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chat.append(input.getText() + "\n");
                input.setText("");
            }
        });
        root.addView(chat, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(input);
        root.addView(send);
        setContentView(root);
    }
}
