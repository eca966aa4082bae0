package mainexe;

/**
 * Stand-in for the installed application's terminal class, which Main looks up by reflection.
 * Like an old install, it has no getVersion method.
 */
public class UVTerm {
}
