/*
 * Shows the text from the "notif_message" extra; its start button opens SplashActivity and closes
 * this screen.
 */
package ru.gardaro.mordorlauncher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.gardaro.mordorlauncher.R;

public class NotificationActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        //Вставляем данные
        TextView tx = findViewById(R.id.text_list);
        // getExtras() returns null without extras, so the launching intent must carry this string.
        tx.setText(getIntent().getExtras().getString("notif_message"));

        Button start_bt = findViewById(R.id.start_bt);
        start_bt.setOnClickListener(v -> {
            startActivity(new Intent(NotificationActivity.this, SplashActivity.class));
            // Finishing removes this screen, so Back from the splash screen does not return here.
            this.finish();
        });
    }
}
