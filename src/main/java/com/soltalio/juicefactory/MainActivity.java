package com.soltalio.juicefactory;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    private GameView mGameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mGameView = findViewById(R.id.game_view);
    }

    @Override
    public void onBackPressed() {
        // Each play decides: only the intro lets the activity close.
        if (mGameView.canCloseQuery()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the app during a game ends it.
        mGameView.stopGame();
    }
}
