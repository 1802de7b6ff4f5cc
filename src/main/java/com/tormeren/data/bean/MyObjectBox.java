package com.tormeren.data.bean;

import io.objectbox.b_2;
import io.objectbox.e;

/**
 * Utility class for easy, full access to {@link b_2}.
 */
public class MyObjectBox {

    /**
     * Registers each entity's generated info on a builder made from the model bytes below; every
     * entity registered here also has a matching block in getModel().
     */
    public static b_2 builder() {
        b_2 builder = new b_2(getModel());
        builder.a(DownStatusBean_.__INSTANCE);
        builder.a(AdBean_.__INSTANCE);
        builder.a(GameBean_.__INSTANCE);
        builder.a(GameCatEntity_.__INSTANCE);
        builder.a(UserInfo_.__INSTANCE);
        builder.a(GameChannelBean_.__INSTANCE);
        builder.a(AllGameBean_.__INSTANCE);
        return builder;
    }

    /**
     * The leading numbers in the model must agree with each entity's own info class. For example,
     * UserInfo's entity id 4 and property ids 1 to 3 match UserInfo_.
     */
    private static byte[] getModel() {
        e modelBuilder = new e();
        // This pair equals GameChannelBean's (9, ...) header, the highest entity id among the
        // seven defined below.
        modelBuilder.a(9, 7844477710332573787L);
        // This pair equals the packageName index on AllGameBean (6, ...), the highest index id
        // used below.
        modelBuilder.b(6, 3952651242924868132L);
        modelBuilder.c(0, 0L);

        e.a bb1;
        bb1 = modelBuilder.a("DownStatusBean");
        // The second pair repeats the installed property (8, ...), the highest property id in this
        // entity.
        bb1.a(1, 1291737374954749683L).b(8, 7950242655425413289L);
        bb1.a(1);
        bb1.a("id", 6).a(1, 6524970277068177160L).a(5);
        bb1.a("icon", 9).a(2, 1943711765375957572L);
        bb1.a("title", 9).a(3, 8091664908552474183L);
        bb1.a("downloadUrl", 9).a(4, 6968862920614337396L);
        bb1.a("packageName", 9).a(5, 8631910525189584613L).a(2048).b(1, 6120504027823639355L);
        bb1.a("localPath", 9).a(6, 3435480349503804838L);
        bb1.a("progress", 7).a(7, 7857543412246094261L).a(4);
        bb1.a("installed", 1).a(8, 7950242655425413289L).a(4);
        bb1.b();

        e.a bb;
        bb = modelBuilder.a("AdBean");
        bb.a(2, 2970080130991792764L).b(5, 5659489059641306463L);
        bb.a(1);
        bb.a("id", 6).a(1, 5495875242462637289L).a(5);
        bb.a("updatetime", 9).a(2, 2474995565749029604L).a(2048).b(2, 2989384915620176752L);
        bb.a("option", 9).a(3, 7261201986909872118L).a(2048).b(3, 5845533658367631186L);
        bb.a("image", 9).a(4, 2231262764654692858L);
        bb.a("link", 9).a(5, 5659489059641306463L);
        bb.b();

        e.a bb2;
        bb2 = modelBuilder.a("GameBean");
        // Property ids here are not in order. The (25, ...) pair is lastOperateTime, the highest
        // one, so a new property must take a larger id.
        bb2.a(5, 4474498264240791856L).b(25, 3594394022293857397L);
        bb2.a(1);
        bb2.a("idDB", 6).a(1, 924359737548742755L).a(5);
        bb2.a("id", 9).a(2, 1137639173564722557L);
        bb2.a("title", 9).a(3, 7914813117183551895L);
        bb2.a("packageName", 9).a(13, 9027807934190207615L).a(2048).b(5, 6488855547243271482L);
        bb2.a("updateTime", 6).a(24, 3420131337794893786L).a(4);
        bb2.a("thumb", 9).a(4, 5603410154875144165L);
        bb2.a("version", 9).a(19, 5767571065304419017L);
        bb2.a("versionCode", 5).a(21, 5933756066323941303L).a(4);
        bb2.a("star", 5).a(5, 8246972564013349958L).a(4);
        bb2.a("log", 9).a(23, 5234578807927072608L);
        bb2.a("description", 9).a(6, 3946500422978610292L);
        bb2.a("link", 9).a(7, 2019713278505289566L);
        bb2.a("size", 9).a(8, 6538069334649448293L);
        bb2.a("category", 9).a(9, 6986821348792492201L);
        bb2.a("updateAble", 1).a(22, 7444600788131273413L).a(4);
        bb2.a("lastOperateTime", 6).a(25, 3594394022293857397L).a(4);
        bb2.a("type", 5).a(10, 7528122463709277643L).a(4);
        bb2.a("installed", 1).a(17, 2634826896221669720L).a(4);
        bb2.a("localPath", 9).a(14, 6680686759300737674L);
        bb2.a("progress", 7).a(15, 8168120992201052292L).a(4);
        bb2.a("wifiRequired", 1).a(18, 2770465219087157241L).a(4);
        bb2.b();

        e.a bb3;
        bb3 = modelBuilder.a("GameCatEntity");
        bb3.a(3, 3387686744911170365L).b(3, 6697475548613960945L);
        bb3.a(1);
        bb3.a("idDB", 6).a(1, 3612808442806682432L).a(5);
        bb3.a("id", 9).a(2, 4156966949857829560L);
        bb3.a("title", 9).a(3, 6697475548613960945L);
        bb3.b();

        e.a bb4;
        bb4 = modelBuilder.a("UserInfo");
        bb4.a(4, 1187337065689183243L).b(3, 6371546750631677483L);
        bb4.a(1);
        bb4.a("num", 6).a(1, 2078338871200255679L).a(5);
        bb4.a("id", 9).a(2, 8302725454800154246L);
        bb4.a("name", 9).a(3, 6371546750631677483L);
        bb4.b();

        e.a bb5;
        bb5 = modelBuilder.a("GameChannelBean");
        // The header reuses the model-level (9, ...) pair, making this the entity with the highest
        // id.
        bb5.a(9, 7844477710332573787L).b(2, 9129357286866842269L);
        bb5.a(1);
        bb5.a("idDB", 6).a(1, 8672144388879722753L).a(5);
        bb5.a("packageName", 9).a(2, 9129357286866842269L);
        bb5.b();

        e.a bb6;
        bb6 = modelBuilder.a("AllGameBean");
        // The (16, ...) pair is updateTime, the highest property id in this entity.
        bb6.a(7, 6265156115329659818L).b(16, 7884239736185794544L);
        bb6.a(1);
        bb6.a("idDB", 6).a(1, 750864624334940960L).a(5);
        bb6.a("id", 9).a(2, 5562530831989358428L);
        bb6.a("title", 9).a(3, 1354130388588324242L);
        bb6.a("packageName", 9).a(4, 5213477247911137771L).a(2048).b(6, 3952651242924868132L);
        bb6.a("updateTime", 6).a(16, 7884239736185794544L).a(4);
        bb6.a("thumb", 9).a(5, 298370575484045537L);
        bb6.a("version", 9).a(6, 992188326225678439L);
        bb6.a("versionCode", 5).a(13, 275043437694171658L).a(4);
        bb6.a("star", 5).a(8, 3512272449606708143L).a(4);
        bb6.a("description", 9).a(9, 2208047949101738817L);
        bb6.a("link", 9).a(10, 5336379067757659327L);
        bb6.a("size", 9).a(11, 5547347464370728279L);
        bb6.a("log", 9).a(15, 1618024584201567076L);
        bb6.a("category", 9).a(12, 3219818109708038023L);
        bb6.a("updateAble", 1).a(14, 4715539483374826054L).a(4);
        bb6.b();

        return modelBuilder.a();
    }
}
