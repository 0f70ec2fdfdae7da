package com.evdedor.android.home;

import com.evdedor.android.AppTest;

import org.robolectric.annotation.GraphicsMode;

/** Base of the home tests, which make and read real images. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HomeTest extends AppTest {
}
