/*
 * Plain stand-in for the Atlassian host's user access (de.priritor.atlasuser), which no registry
 * serves. The library hands it on to Groovy scripts and calls none of its members.
 */
package de.priritor.atlasuser.api.user;

public interface AtlasUserAdapter {
}
