// Stand-in for the Youku player SDK's detail-page message interface: a marker the plugin implements; the code uses
// none of its members.
package com.youku.player.util;

public interface DetailMessage {
}
