package com.alvato.customView;

/**
 * Defines like callbacks on SmallBang animation start & end.
 */
public interface SmallBangListener {

    /**
     * Implementers must supply both callbacks, even if one is left empty.
     */
    public void onAnimationStart();
    public void onAnimationEnd();

}
