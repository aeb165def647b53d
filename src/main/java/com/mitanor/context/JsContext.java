package com.mitanor.context;

/**
 * Object the page sees as MITANOR_NativeJs; it offers no methods to the page.
 */
public class JsContext {
}
