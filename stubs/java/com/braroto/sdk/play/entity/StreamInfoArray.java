// Stand-in for the play SDK's stream info reply: the type its parser asks Gson for; the code reads no field.
package com.braroto.sdk.play.entity;

public class StreamInfoArray {
}
