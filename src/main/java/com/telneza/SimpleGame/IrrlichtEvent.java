package com.telneza.SimpleGame;

/**
 * One touch for the engine: the MotionEvent action and where it happened, in view pixels.
 */
public class IrrlichtEvent {
    public int m_action;
    public float m_x;
    public float m_y;

    IrrlichtEvent(int action, float x, float y) {
        m_action = action;
        m_x = x;
        m_y = y;
    }
}
