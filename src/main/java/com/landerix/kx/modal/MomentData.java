package com.landerix.kx.modal;

/**
 * A moment as the preview hands it to the player: the {@link Moment2} contract.
 */
public interface MomentData extends Moment2 {
}
