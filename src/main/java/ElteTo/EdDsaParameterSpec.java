/*
 * Holds an EdDSA algorithm number, accepting only 3, 4, 5 or 6 and rejecting any other with a
 * DnsException at construction, so every instance carries one of those four values.
 */
package ElteTo;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

class EdDsaParameterSpec
    implements Serializable,
    AlgorithmParameterSpec {
    private int algorithm;

    public EdDsaParameterSpec(int algorithm) throws DnsException {
        if (algorithm == 3 || algorithm == 4 || algorithm == 5 || algorithm == 6) {
            this.algorithm = algorithm;
            return;
        }
        throw new DnsException(280, "Invalid EdDSA algorithm.");
    }

    public int getAlgorithm() {
        return this.algorithm;
    }
}
