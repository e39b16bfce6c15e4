package mraid.bridge;

import com.explorestack.iab.mraid.n_2;
import com.explorestack.iab.mraid.q_2;

import java.util.Map;

/**
 * isSupported takes a command name, so callers can test a command before dispatchCommand.
 */
public interface MraidCommandHandler {

    /**
     * Define the functions to be executed for different actions
     */
    void dispatchCommand(q_2 mraidCommand, String command, Map<String, String> params);

    /**
     * Check whether the current command is supported
     */
    boolean isSupported(String command);

    n_2 getMraidView();

    String getVersion();

}
