package org.dortarex.lastpassviewer;

/** Fake resource definition.
 * It is possible to use Manifest class to reference to manifest values without R class. */
public final class Manifest {

    public static final class permission {

        /**
         * Permission required for google notifications.
         */
        public static final String C2D_MESSAGE = "org.dortarex.lastpassviewer.permission.C2D_MESSAGE";

    }

}
