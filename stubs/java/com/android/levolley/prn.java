// Stand-in for the scrambled copy of Volley's VolleyError (Volley is served only as an AAR): the error a failed request reports.
package com.android.levolley;

/**
 * Unlike Volley's VolleyError, this error carries no message, cause or network response.
 */
public class prn extends Exception {
}
