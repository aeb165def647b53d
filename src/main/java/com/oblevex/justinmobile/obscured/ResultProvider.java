/*
 * Source of a TaskResult; ReaderTask subclasses implement it through getResult.
 */
package com.oblevex.justinmobile.obscured;

public interface ResultProvider<T> {
    TaskResult<T> getResult();
}
