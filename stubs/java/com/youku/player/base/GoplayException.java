// Stand-in for the Youku player SDK's play-rights error: why a video may not be played.
package com.youku.player.base;

public class GoplayException extends Exception {
}
