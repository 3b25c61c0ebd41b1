package lib.sdk.ads.source;

/**
 * Stand-in for the ad SDK's mapper from the mediation SDK's network ids to the ad SDK's own types
 * (-1 for a network it does not know).
 */
public class SdkTypeMapper {

    private static final int[][] TYPES = {{101, 1}, {102, 2}, {104, 4}};

    public static int map(int innerSdkType) {
        for (int[] type : TYPES) {
            if (type[0] == innerSdkType) {
                return type[1];
            }
        }
        return -1;
    }
}
