/*
 * Connects the game framework's listener callbacks to a native game engine loaded from the
 * ndksetup library. Construction starts the engine, passes it font texture coordinates and sets up
 * its view. After that, each frame calls update and then render, and input and resize events are
 * forwarded as plain floats. After each native frame update, an int array exchanged with native
 * code returns sound triggers, banner visibility, a saved flag and an activity request. update
 * applies these to the shared GameState reached through GameApp.
 */
package com.calreza.HappyPooJump.android;

import android.app.Activity;

public class TestView implements GameListener
{
    public static void init()
    {
    }

    private native void startup();

    private native void setupView();

    private native void setViewSize(float width, float height, float scale);

    private native void frameUpdate(float deltaTime);

    private native void accelerometer(float x, float y, float z);

    private native void touchedAt(float x, float y);

    private native void touchMovedTo(float x, float y);

    private native void touchEndedAt(float x, float y);

    private native void touchAborted();

    private native void frameRender();

    private native void makeGameFont(float[] textCoords);

    private native void setTextures(int textureId);

    private native void getFrameOptions(int[] options);

    static
    {
        System.loadLibrary("ndksetup");
    }

    public TestView()
    {
        // The native startup runs before the font and view setup calls, which are sent to the
        // engine it starts.
        startup();
        makeGameFont(GameApp.getInstance().state.fontCoords);
        setupView();
    }

    @Override
    public final void render()
    {
        // The current texture id is passed before every native draw.
        setTextures(GameApp.getInstance().state.textures.id);
        frameRender();
    }

    // Slots 0-10: sound triggers, 11: banner visibility, 12: value shared with native code, 13: activity request
    int[] frameOptions = new int[14];
    @Override
    public final void update(float deltaTime)
    {
        frameUpdate(deltaTime);

        // The current savedFlag goes into slot 12 before the exchange, and whatever slot 12 holds
        // afterwards is written back to savedFlag.
        frameOptions[12] = GameApp.getInstance().state.savedFlag;
        getFrameOptions(frameOptions);

        for (int soundEffect = 0; soundEffect < 11; soundEffect++)
        {
            // Each nonzero slot plays its sound and keeps the returned stream id in that slot.
            // Triggers are dropped when sound is disabled.
            if (frameOptions[soundEffect] != 0)
            {
                GameState state = GameApp.getInstance().state;
                if (state.soundEnabled)
                {
                    state.soundStreamIds[soundEffect] = state.soundPool.play(state.soundIds[soundEffect], state.soundVolume, state.soundVolume, 1, 0, 1.0F);
                }
            }
        }

        boolean isBannerDisplayed = frameOptions[11] != 0;
        // A banner task is posted to the UI thread only when the requested state differs from
        // bannerShown, so a steady value queues no repeated tasks.
        if (isBannerDisplayed != GameApp.getInstance().state.bannerShown)
        {
            GameState state = GameApp.getInstance().state;
            if (isBannerDisplayed)
            {
                ((Activity)state.activity).runOnUiThread(new ShowBannerTask(state));
            }
            else
            {
                ((Activity)state.activity).runOnUiThread(new HideBannerTask(state));
            }
            state.bannerShown = isBannerDisplayed;
        }

        GameApp.getInstance().state.savedFlag = frameOptions[12];

        if (frameOptions[13] != 0)
        {
            if (frameOptions[13] == 1)
            {
                ((HappyPooJump)GameApp.getInstance().state.activity).requestMenu();
            }
            // Any nonzero request is cleared so it is not handled twice, but only the value 1
            // opens the menu.
            frameOptions[13] = 0;
        }
    }

    @Override
    public final void onAccelerometer(AccelerometerEvent event)
    {
        accelerometer(event.x, event.y, event.z);
    }

    @Override
    public final boolean onTouch(TouchEvent event)
    {
        switch (event.action)
        {
            // Action codes outside 0 to 3 are ignored, yet the method still returns true.
            case 0:
                touchedAt(event.position.x, event.position.y);
                break;
            case 1:
                touchEndedAt(event.position.x, event.position.y);
                break;
            case 2:
                touchMovedTo(event.position.x, event.position.y);
                break;
            case 3:
                touchAborted();
                break;
        }
        return true;
    }

    @Override
    public final void resize()
    {
        setViewSize(GameApp.getInstance().state.width, GameApp.getInstance().state.height, GameApp.getInstance().state.scale);
    }
}
