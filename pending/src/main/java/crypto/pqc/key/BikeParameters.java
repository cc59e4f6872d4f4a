/*
 * Defines three named parameter sets, each pairing a name with an integer code. Building any
 * instance, including each static one at class load, also runs a Runner over a new Accumulator
 * with that code.
 */
package crypto.pqc.key;

import compute.Accumulator;
import compute.Runner;
import spec.NamedSpec;

public final class BikeParameters implements NamedSpec {
    public static final BikeParameters BIKE128 = new BikeParameters("bike128", 12323);
    public static final BikeParameters BIKE192 = new BikeParameters("bike192", 24659);
    public static final BikeParameters BIKE256 = new BikeParameters("bike256", 40973);
    public final String name;
    public final int code;

    public BikeParameters(String name, int code) {
        this.name = name;
        this.code = code;
        Accumulator processor = new Accumulator();
        new Runner(processor, code).run();
    }
}
