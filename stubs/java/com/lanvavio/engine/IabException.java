// Stand-in for Google Play's in-app billing helper: a billing call that failed, with its result.
package com.lanvavio.engine;

public class IabException extends Exception {
    private final IabResult m_result;

    public IabException(IabResult result) {
        super(result.toString());
        m_result = result;
    }

    public IabResult getResult() {
        return m_result;
    }
}
