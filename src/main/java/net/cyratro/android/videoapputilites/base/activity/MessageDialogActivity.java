/*
 * Shows a message screen built from intent extras, which UpdateApplication.handleVersionInfo
 * supplies on an automatic check whose VersionInfo carries a message. The extras are a title, a
 * message text and an optional action title and address. The action button opens that address as
 * text/html and then closes the screen. Home (Up) also closes it. Layout R.layout.dialog must
 * contain the dialog_message view and the dialog_action_button view.
 */
package net.cyratro.android.videoapputilites.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cyratro.android.videoapputilites.R;
import net.cyratro.android.videoapputilites.base.UpdateApplication;

/** Activity to manage message dialog view:
 * Title
 * Message text
 * Action button title
 * Action button url
 */
public class MessageDialogActivity extends AppCompatActivity implements View.OnClickListener {
  private ActionBar actionBar;
  private String updateUrl;
  private boolean isCoseApp;
  private UpdateApplication app;

  @Override
  public void onClick(View view) {
    // Handle click on action button to open action url
    if (view.getId() == R.id.dialog_action_button) {
      // The listener is only attached when updateUrl is non-null, so this check matters only if
      // onClick is called some other way.
      if (this.updateUrl != null) {
        Uri uri = Uri.parse(this.updateUrl);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/html");
        startActivity(intent);
      }

      // Closes the screen after the click even when there is no address to open.
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Intent intent;

    app = (UpdateApplication)getApplication();
    int theme = app.getThemeResource();
    // The theme has to be applied before super.onCreate and setContentView, or the views are
    // inflated with the default theme. A value of 0 keeps the default.
    if (theme != 0) {
     this.setTheme(theme);
    }

    super.onCreate(savedInstanceState);
    this.actionBar = this.getSupportActionBar();
    // The theme in use must provide a support action bar, because the result is used here with no
    // null check.
    this.actionBar.setDisplayHomeAsUpEnabled(true);
    this.actionBar.setDisplayShowTitleEnabled(true);

    this.setContentView(R.layout.dialog);

    intent = this.getIntent();
    String message = intent.getStringExtra("message"); 
    String title = intent.getStringExtra("title"); 
    this.updateUrl = intent.getStringExtra("action_url"); 
    String actionTitle = intent.getStringExtra("action_title"); 
    this.isCoseApp = intent.getBooleanExtra("cose_app", false); 

    // A null or empty title leaves the action bar with its default title.
    if (title != null && !title.equals("")) {
     this.actionBar.setTitle(title);
    }
    
    // Fill views and setting up listeners
    TextView messageView = (TextView)this.findViewById(R.id.dialog_message);
    messageView.setText(message);

    Button downloadButton = (Button)this.findViewById(R.id.dialog_action_button);
    // Both extras are needed for a working button. INVISIBLE, unlike GONE, keeps the button's
    // space in the layout, and no click listener is attached.
    if (actionTitle == null || this.updateUrl == null) { 
      downloadButton.setVisibility(View.INVISIBLE);
    } else {
      downloadButton.setText(actionTitle);
      downloadButton.setOnClickListener(this);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // This is called when the Home (Up) button is pressed
        // in the Action Bar.
        finish();
        return true;
    }
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}
