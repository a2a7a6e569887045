/*
 * Names where transformed values go, as a Type and a name, compared by value. The translator turns
 * the pair into a map key with type-specific prefixes.
 */
package de.priritor.retransform.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@SuppressWarnings("unused")
public class Target {

    /**
     * In translation, LINCHPIN shares the CONFLUENCE.CP. key prefix with CONFLUENCE_CP, and NONE
     * maps to UNKNOWN.
     */
    public enum Type {
        NONE,
        SYSTEM,
        PROFILE,
        CROWD,
        CONFLUENCE_CP,
        LINCHPIN,
        JIRA_EPROP
    }

    private final Type type;
    private final String name;

    @JsonCreator
    public Target(@JsonProperty("type") Target.Type type, @JsonProperty("name") String name) {
        this.type = type;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Target target = (Target) o;
        return type == target.type && Objects.equals(name, target.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }

    public static Target createSystem(String name) {
        return new Target(Type.SYSTEM, name);
    }

    public static Target createCrowd(String name) {
        return new Target(Type.CROWD, name);
    }

    public static Target createProfile(String name) {
        return new Target(Type.PROFILE, name);
    }

    /**
     * Placeholder for configs without a real target. Its name "None" produces the key
     * "UNKNOWN.None".
     */
    public static Target createEmpty() {
        return new Target(Type.NONE, "None");
    }

}
