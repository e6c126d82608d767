/*
 * Declares a single-method callback that receives one boolean result.
 */
package site.obteno.ui;

interface BooleanCallback {
    void onResult(boolean value);
}
