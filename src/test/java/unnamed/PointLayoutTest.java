/*
 * Checks, under Robolectric, the point lists that the lungs and heart flows hand out, through one
 * shared checker, assertLayout, that each test feeds with the count, the front split and the
 * body-part sides it expects. The lungs test walks every pair of AgeGroups and
 * LungsAuscultationModes values, so an added enum value is checked with no change here; the heart
 * test pins the adult layout and expects a failure for teenagers.
 */
package unnamed;

import com.torlarel.api.LungsAuscultationModes;
import com.torlarel.data.AudioPoint.UiPointInfo;
import com.torlarel.examination.PatientInfo.AgeGroups;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.NotImplementedError;

import unnamed.GattWriteOperation.DisplayBodyPartParam.BodyPartType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The auscultation points per examination mode and age group. Point ids index the examination's
 * points, the views place the front points before the back ones, and the server knows each point
 * by its number 1..12.
 */
@RunWith(RobolectricTestRunner.class)
public class PointLayoutTest {

    /**
     * Every message starts with name, so a failure shows the group and mode. Entries before index
     * front must carry frontSide and isFront true, the rest backSide and false. For example count
     * 6 with front 2 means entries 0 and 1 are front and 2 to 5 are back, with six distinct server
     * ids between 1 and 12.
     */
    private static void assertLayout(String name, List<UiPointInfo> points, int count, int front,
                                     BodyPartType frontSide, BodyPartType backSide) {
        assertEquals(name, count, points.size());
        // Collecting server ids in a set lets the final size check catch repeats: twelve points
        // that share one id would leave a set of size one and fail against the count.
        Set<Integer> serverIds = new HashSet<>();
        for (int i = 0; i < points.size(); i++) {
            UiPointInfo point = points.get(i);
            assertEquals(name + " id", i, point.getId());
            assertEquals(name + " side of " + i, i < front ? frontSide : backSide, point.getSide());
            assertEquals(name + " front of " + i, i < front, point.isFront());
            assertTrue(name + " server id", point.getServerId() >= 1 && point.getServerId() <= 12);
            serverIds.add(point.getServerId());
            // Both the app and the stethoscope coordinates are checked, x and y each, and all four
            // must lie within 0 to 1 with both ends allowed.
            for (float c : new float[]{point.getAppCoordinates().x, point.getAppCoordinates().y,
                    point.getStethoscopeCoordinates().x, point.getStethoscopeCoordinates().y}) {
                assertTrue(name + " coordinates of " + i, c >= 0f && c <= 1f);
            }
        }
        assertEquals(name + " distinct server ids", count, serverIds.size());
    }

    @Test
    public void lungsPointsPerModeAndAgeGroup() {
        // Only Baby selects the baby lung body parts; every other group is checked against the
        // general lung front and back.
        for (AgeGroups group : AgeGroups.values()) {
            boolean baby = group == AgeGroups.Baby;
            BodyPartType front = baby ? BodyPartType.babyLungsFront : BodyPartType.lungsFront;
            BodyPartType back = baby ? BodyPartType.babyLungsBack : BodyPartType.lungsBack;
            for (LungsAuscultationModes mode : LungsAuscultationModes.values()) {
                List<UiPointInfo> points = LungsExaminationFlowController.Companion.getPointLayout(group, mode);
                String name = group + "/" + mode;
                // Extended mode expects 12 points with 4 in front for every group; any other mode
                // expects 8 for Adult and 6 for the other groups, with 2 in front. For a teenager
                // in a non-extended mode that gives ids 0 and 1 on the front, 2 to 5 on the back.
                if (mode == LungsAuscultationModes.Extended) {
                    assertLayout(name, points, 12, 4, front, back);
                } else {
                    assertLayout(name, points, group == AgeGroups.Adult ? 8 : 6, 2, front, back);
                }
            }
        }
    }

    @Test
    public void heartPointsOnlyForAdults() {
        List<UiPointInfo> points = HeartExaminationFlow.HeartAudioPoints.getPointsForGroup(AgeGroups.Adult);
        // Passing 6 as both count and front makes every point a front one, so the back side given
        // is never compared.
        assertLayout("heart", points, 6, 6, BodyPartType.heart, BodyPartType.heart);
        // Server ids must also follow list order, 1 to 6, which is stricter than the distinct-id
        // check inside assertLayout.
        for (int i = 0; i < points.size(); i++) assertEquals(i + 1, points.get(i).getServerId());
        // Only Teenager is checked here; asking for its heart points is expected to throw Kotlin's
        // NotImplementedError rather than return a list.
        assertThrows(NotImplementedError.class, () -> HeartExaminationFlow.HeartAudioPoints.getPointsForGroup(AgeGroups.Teenager));
    }
}
