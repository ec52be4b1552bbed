package com.sydetor.tools;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * Puts a staged update in place.
 *
 * <p>The running mod's own jar is held open while the game runs, so the new one is put in place
 * once the game has let go of the old one.
 */
public interface UpdateSwapper {

  /**
   * Puts the staged file into the old file's place, the old file moved aside into {@code previous}.
   * The scheduling is the swapper's to choose.
   *
   * @param old      the file the updater runs from
   * @param staged   the downloaded file
   * @param target   where the new file belongs
   * @param previous where the old file goes
   */
  void swap(Path old, Path staged, Path target, Path previous) throws IOException;

  /**
   * The Windows batch script that waits until the old jar can be moved aside, then moves the staged
   * jar into place, putting the old jar back if that fails. The script takes its paths from the
   * environment.
   */
  static String script() {
    // Lines are joined with CRLF because cmd reads batch files line by line with Windows line
    // endings; the trailing empty string ends the last line with one.
    return String.join("\r\n",
        "@echo off",
        "setlocal EnableExtensions",
        "rem Voxelwright AI: puts a downloaded update in place once Minecraft has let go of the old mod jar.",
        "rem The paths come in SYDETOR_OLD, SYDETOR_WAITING, SYDETOR_TARGET and SYDETOR_PREVIOUS, never on the command line.",
        "if \"%SYDETOR_TRIES%\"==\"\" set SYDETOR_TRIES=120",
        "if not exist \"%SYDETOR_WAITING%\" exit /b 1",
        "if not exist \"%SYDETOR_PREVIOUS%\\\" mkdir \"%SYDETOR_PREVIOUS%\" >nul 2>&1",
        // the old file's name, kept for moving it back from the previous folder
        "for %%F in (\"%SYDETOR_OLD%\") do set \"OLDNAME=%%~nxF\"",
        "set /a tries=0",
        ":wait",
        "if not exist \"%SYDETOR_OLD%\" goto place",
        "move /Y \"%SYDETOR_OLD%\" \"%SYDETOR_PREVIOUS%\\\" >nul 2>&1",
        "if not exist \"%SYDETOR_OLD%\" goto place",
        "set /a tries+=1",
        "if %tries% GEQ %SYDETOR_TRIES% goto giveup",
        "ping -n 2 127.0.0.1 >nul",
        "goto wait",
        ":place",
        "set /a tries=0",
        ":placeagain",
        "move /Y \"%SYDETOR_WAITING%\" \"%SYDETOR_TARGET%\" >nul 2>&1",
        // success only when the target is there and the staged file is gone
        "if exist \"%SYDETOR_TARGET%\" if not exist \"%SYDETOR_WAITING%\" exit /b 0",
        "set /a tries+=1",
        // placing keeps failing: put the old jar back rather than leave no jar at all
        "if %tries% GEQ 10 goto restore",
        "ping -n 2 127.0.0.1 >nul",
        "goto placeagain",
        ":restore",
        "if exist \"%SYDETOR_PREVIOUS%\\%OLDNAME%\" move /Y \"%SYDETOR_PREVIOUS%\\%OLDNAME%\" \"%SYDETOR_OLD%\" >nul 2>&1",
        "del \"%SYDETOR_WAITING%\" >nul 2>&1",
        "exit /b 1",
        ":giveup",
        "del \"%SYDETOR_WAITING%\" >nul 2>&1",
        "exit /b 1",
        "");
  }

  /**
   * The command that runs the script through {@code cmd}, with the paths handed in the environment
   * rather than on the command line.
   *
   * <p>A script path holding a {@code %} character or a quotation mark is refused, for {@code cmd}
   * would read it as part of its own syntax.
   */
  static SwapCommand commandFor(Path script, Path old, Path staged, Path target, Path previous)
      throws IOException {
    // The script path is the one value placed on the command line; the other paths travel in the
    // environment and never pass through cmd parsing.
    String scriptPath = script.toString();
    if (scriptPath.indexOf('%') >= 0 || scriptPath.indexOf('\"') >= 0) {
      throw new IOException("the folder name has a character the Windows command line cannot carry: "
          + scriptPath);
    }
    // With /s, cmd strips the outer pair of quotes, leaving the quoted script path intact even
    // when it holds spaces; /d skips AutoRun commands.
    return new SwapCommand(
        List.of("cmd", "/d", "/s", "/c", "\"\"" + scriptPath + "\"\""),
        Map.of(
            "SYDETOR_OLD", old.toString(),
            "SYDETOR_WAITING", staged.toString(),
            "SYDETOR_TARGET", target.toString(),
            "SYDETOR_PREVIOUS", previous.toString()));
  }

  /** What {@link #commandFor} returns: the command and its environment. */
  record SwapCommand(List<String> arguments, Map<String, String> environment) {}

  /**
   * The swapper for the running game; its work runs from a shutdown hook.
   */
  static UpdateSwapper create() {
    // The hook runs as the JVM exits, so the swap starts only once the game is shutting down.
    return new SwapAfterExit(SwapAfterExit::launch, task -> Runtime.getRuntime()
        .addShutdownHook(new Thread(task, "sydetor-update-swap")));
  }
}
