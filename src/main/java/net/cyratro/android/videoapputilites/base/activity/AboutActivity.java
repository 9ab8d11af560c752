package net.cyratro.android.videoapputilites.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cyratro.android.videoapputilites.R;
import net.cyratro.android.videoapputilites.base.UpdateApplication;

/**
 * This class displays information about application. You should set "about_title" (string)
 * and "about_description" (string) into intent extras when serving help activity.
 * @see android.support.v7.app.AppCompatActivity
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
  private ActionBar actionBar;
  private UpdateApplication app;

  /* (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Intent intent;
    CharSequence title;
    CharSequence description;
    Button button;
    TextView textView;

    app = (UpdateApplication)getApplication();
    int theme = app.getThemeResource();
    if (theme != 0) {
     this.setTheme(theme);
    }

    super.onCreate(savedInstanceState);

    this.actionBar = this.getSupportActionBar();
    if (this.actionBar != null) { 
      this.actionBar.setDisplayHomeAsUpEnabled(true);
      this.actionBar.setDisplayShowTitleEnabled(true);
      this.actionBar.setTitle(R.string.about_title);
    }

    setContentView(R.layout.about);

    String version = this.getString(R.string.about_version);
    textView = (TextView)this.findViewById(R.id.about_version);
    textView.setText(version.replace("{version}", app.getVersionName()));

    // get external resources (put inside intent when application that uses this lib start this activity)
    intent = this.getIntent();
    // fill description
    description = intent.getStringExtra("about_description");
    textView = (TextView)this.findViewById(R.id.about_description);
    textView.setText(description);

    // fill title
    title = intent.getStringExtra("about_title");
    textView = (TextView)this.findViewById(R.id.about_title);
    textView.setText(title);

    Boolean showCheckVersion = intent.getBooleanExtra("about_show_check_version", true);

    // Attach click handlers
    button = (Button)this.findViewById(R.id.about_check_updates);
    button.setOnClickListener(this);

    button.setVisibility(showCheckVersion ? View.VISIBLE : View.GONE);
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
  public void onClick(View view) {
    if (view.getId() == R.id.about_check_updates) {
      // Manually start update check task
      app.manualCheckRequested = true;
      CheckUpdateTask task = new CheckUpdateTask(this.app);
      task.execute();
    }
  }

}
