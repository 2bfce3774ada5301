/*
 * Routes a message to the SLF4J logger named "ST-Main" at the severity chosen by a numeric level.
 */
package com.galsario.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.KeepName;

@KeepName
public class StLogger2 {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    @KeepName
    public static void logWrite(int level, String msg) {
        // Levels 2 to 6 map to trace, debug, info, warn and error; any other value logs nothing.
        switch (level) {
            case 2:
                logger.trace(msg);
                break;
            case 3:
                logger.debug(msg);
                break;
            case 4:
                logger.info(msg);
                break;
            case 5:
                logger.warn(msg);
                break;
            case 6:
                logger.error(msg);
                break;
        }
    }
}
