/*
 * Checks how RedPacketDispatcher and TokenPacketController pick a handler from a model's mType and
 * report completion from mState. Both keep the chosen handler in a private field that the test
 * reads by reflection, since the classes expose only whether they are done or ready.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;

@RunWith(RobolectricTestRunner.class)
public class InfraPacketHandlerTest {

    /**
     * getDeclaredField looks only at the object's own runtime class, so the field must be declared
     * there and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static WaRedPacketModel red(String type, String state) {
        WaRedPacketModel model = new WaRedPacketModel();
        model.mType = type;
        model.mState = state;
        // Each model gets an empty, non-null list of records before it is handed over.
        model.mRecords = new ArrayList<>();
        return model;
    }

    @Test
    public void redPacketHandlerFollowsTheTypeAndDoneFollowsTheState() throws Exception {
        RedPacketDispatcher dispatcher = new RedPacketDispatcher(RuntimeEnvironment.getApplication());
        // Before any model is applied there is no handler and the dispatcher is not done.
        assertFalse(dispatcher.isHandlerDone());

        // PRIVATE picks the private handler; the ACTIVE state is not done.
        dispatcher.initHandler(red("PRIVATE", "ACTIVE"));
        assertTrue(field(dispatcher, "mHandler") instanceof PrivateRedPacketHandler);
        assertFalse(dispatcher.isHandlerDone());

        // A DONE state makes isHandlerDone true.
        dispatcher.initHandler(red("GROUP_RANDOM", "DONE"));
        assertTrue(field(dispatcher, "mHandler") instanceof GroupRandomRedPacketHandler);
        assertTrue(dispatcher.isHandlerDone());

        dispatcher.initHandler(red("GROUP_COMMON", "DONE"));
        Object common = field(dispatcher, "mHandler");
        assertTrue(common instanceof GroupCommonRedPacketHandler);

        // An unknown type keeps the handler chosen before.
        dispatcher.initHandler(red("SOMETHING_ELSE", "INIT"));
        // The very same instance stays, not a new one of the same class.
        assertSame(common, field(dispatcher, "mHandler"));
    }

    @Test
    public void tokenPacketHandlerFollowsTheType() throws Exception {
        TokenPacketController controller = new TokenPacketController(RuntimeEnvironment.getApplication());
        // Not ready until a model is applied; each type maps to one handler class, and assertSame
        // on classes checks the exact class, not a subclass.
        assertFalse(controller.isReady());
        String[] types = {"PRIVATE", "GROUP_RANDOM", "GROUP_COMMON"};
        Class<?>[] handlers = {PrivateTokenPacketHandler.class, GroupRandomTokenPacketHandler.class, GroupCommonTokenPacketHandler.class};
        for (int i = 0; i < types.length; i++) {
            WaTokenPacketModel model = new WaTokenPacketModel();
            model.mType = types[i];
            model.mState = "DONE";
            model.mRecords = new ArrayList<>();
            controller.applyModel(model);
            assertSame(handlers[i], field(controller, "strategy").getClass());
            assertTrue(controller.isReady());
        }
    }
}
