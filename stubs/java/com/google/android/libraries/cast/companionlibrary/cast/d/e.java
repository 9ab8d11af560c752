// Stand-in for the Cast Companion Library's default VideoCastControllerActivity (shrunk name d.e):
// shows the title of the media it was opened for.
package com.google.android.libraries.cast.companionlibrary.cast.d;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class e extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView title = new TextView(this);
    title.setText(getIntent().getStringExtra("media"));
    setContentView(title);
  }
}
