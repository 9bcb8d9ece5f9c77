/*
 * Kinds of account entry; DetailActivity compares DATA_TYPE extras against these names.
 */
package org.dortarex.lastpassviewer.bean;

public enum AccountDataType {
    WEBSITE,
    NOTICE
}
