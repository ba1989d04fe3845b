// Stand-in for the SMS-code SDK's EventHandler: receives the results that the SMSSDK stand-in reports.
package cn.smssdk;

/**
 * Only afterEvent exists here, and it is abstract; the SMS SDK's EventHandler also has empty
 * beforeEvent, onRegister and onUnregister hooks.
 */
public abstract class EventHandler {

    /** result is SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR; on error data is a Throwable. */
    public abstract void afterEvent(int event, int result, Object data);
}
