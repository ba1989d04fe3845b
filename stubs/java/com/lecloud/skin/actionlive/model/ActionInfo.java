// Stand-in for the LeCloud skin's live-action model ActionInfo: the type its parser asks Gson for; the code reads no field.
package com.lecloud.skin.actionlive.model;

public class ActionInfo {
}
