package com.pelverix.activity.sign;

import android.animation.Animator;

/**
 * A panel of the daily sign-in: it shows what its {@link Signer} tells it and hands the user's
 * taps back to the signer.
 */
public interface SignPanel {

    /** Shows the signer's current state. */
    void bind(Signer signer);

    /** The animators run when the panel is shown and hidden; null for none. */
    void setAnimators(Animator showAnimator, Animator hideAnimator);

    void show();

    void hide();

    /** Detaches the panel's view and drops the signer; the panel is not used again. */
    void release();
}
