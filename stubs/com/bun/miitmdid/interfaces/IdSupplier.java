/*
 * Stand-in for the OAID service SDK (MSA), which no registry here serves.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
