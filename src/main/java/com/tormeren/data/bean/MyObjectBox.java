/*
 * Describes the stored schema for seven entities and returns a BoxStoreBuilder set up to open a
 * store with it. getModel() builds the schema bytes one entity at a time. builder() passes those
 * bytes to the BoxStoreBuilder constructor and then registers each entity's generated EntityInfo
 * singleton. Every entity, property and index has a numeric id plus a long uid, and these must
 * agree with the ids the EntityInfo classes declare; for example, UserInfo_ uses entity id 4 and
 * property ids 1 to 3.
 */
package com.tormeren.data.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Utility class for easy, full access to {@link BoxStore}.
 */
public class MyObjectBox {

    /**
     * Adding an entity needs both a block in getModel() and a registration here; the seven
     * entity() calls match the seven model entities one for one, though in a different order.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(DownStatusBean_.__INSTANCE);
        builder.entity(AdBean_.__INSTANCE);
        builder.entity(GameBean_.__INSTANCE);
        builder.entity(GameCatEntity_.__INSTANCE);
        builder.entity(UserInfo_.__INSTANCE);
        builder.entity(GameChannelBean_.__INSTANCE);
        builder.entity(AllGameBean_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Holds the highest entity id and its uid: 9 with this uid is GameChannelBean. No entity
        // here uses ids 6 or 8, so a new entity id goes above 9.
        modelBuilder.lastEntityId(9, 7844477710332573787L);
        // Repeats the id and uid of AllGameBean's packageName index (6), the highest index id.
        // Indexes 1, 2, 3 and 5 are used elsewhere, and no index uses 4.
        modelBuilder.lastIndexId(6, 3952651242924868132L);
        // No entity in this model declares a relation.
        modelBuilder.lastRelationId(0, 0L);

        ModelBuilder.EntityBuilder bb1;
        // Each entity block starts with entity(), sets its id and last property id, adds its
        // properties, and ends with entityDone() before the next block begins.
        bb1 = modelBuilder.entity("DownStatusBean");
        // lastPropertyId repeats the id and uid of the highest-numbered property, here installed
        // (8).
        bb1.id(1, 1291737374954749683L).lastPropertyId(8, 7950242655425413289L);
        bb1.flags(1);
        // The type codes line up with the Java types in UserInfo_: 6 pairs with long and 9 with
        // String. Flags 5 appear only on the first property of each entity, which for UserInfo is
        // num, its __ID_PROPERTY.
        bb1.property("id", 6).id(1, 6524970277068177160L).flags(5);
        bb1.property("icon", 9).id(2, 1943711765375957572L);
        bb1.property("title", 9).id(3, 8091664908552474183L);
        bb1.property("downloadUrl", 9).id(4, 6968862920614337396L);
        // An index gets its own index id (1 here) and uid, separate from the property id. Flags
        // 2048 appear only on properties that also get an indexId.
        bb1.property("packageName", 9).id(5, 8631910525189584613L).flags(2048).indexId(1, 6120504027823639355L);
        bb1.property("localPath", 9).id(6, 3435480349503804838L);
        bb1.property("progress", 7).id(7, 7857543412246094261L).flags(4);
        bb1.property("installed", 1).id(8, 7950242655425413289L).flags(4);
        bb1.entityDone();

        ModelBuilder.EntityBuilder bb;
        bb = modelBuilder.entity("AdBean");
        bb.id(2, 2970080130991792764L).lastPropertyId(5, 5659489059641306463L);
        bb.flags(1);
        bb.property("id", 6).id(1, 5495875242462637289L).flags(5);
        bb.property("updatetime", 9).id(2, 2474995565749029604L).flags(2048).indexId(2, 2989384915620176752L);
        bb.property("option", 9).id(3, 7261201986909872118L).flags(2048).indexId(3, 5845533658367631186L);
        bb.property("image", 9).id(4, 2231262764654692858L);
        bb.property("link", 9).id(5, 5659489059641306463L);
        bb.entityDone();

        ModelBuilder.EntityBuilder bb2;
        bb2 = modelBuilder.entity("GameBean");
        // GameBean's property ids are not in listing order and skip 11, 12, 16 and 20. The last
        // id, 25, belongs to lastOperateTime, which is listed near the end.
        bb2.id(5, 4474498264240791856L).lastPropertyId(25, 3594394022293857397L);
        bb2.flags(1);
        bb2.property("idDB", 6).id(1, 924359737548742755L).flags(5);
        bb2.property("id", 9).id(2, 1137639173564722557L);
        bb2.property("title", 9).id(3, 7914813117183551895L);
        bb2.property("packageName", 9).id(13, 9027807934190207615L).flags(2048).indexId(5, 6488855547243271482L);
        bb2.property("updateTime", 6).id(24, 3420131337794893786L).flags(4);
        bb2.property("thumb", 9).id(4, 5603410154875144165L);
        bb2.property("version", 9).id(19, 5767571065304419017L);
        bb2.property("versionCode", 5).id(21, 5933756066323941303L).flags(4);
        bb2.property("star", 5).id(5, 8246972564013349958L).flags(4);
        bb2.property("log", 9).id(23, 5234578807927072608L);
        bb2.property("description", 9).id(6, 3946500422978610292L);
        bb2.property("link", 9).id(7, 2019713278505289566L);
        bb2.property("size", 9).id(8, 6538069334649448293L);
        bb2.property("category", 9).id(9, 6986821348792492201L);
        bb2.property("updateAble", 1).id(22, 7444600788131273413L).flags(4);
        bb2.property("lastOperateTime", 6).id(25, 3594394022293857397L).flags(4);
        bb2.property("type", 5).id(10, 7528122463709277643L).flags(4);
        bb2.property("installed", 1).id(17, 2634826896221669720L).flags(4);
        bb2.property("localPath", 9).id(14, 6680686759300737674L);
        bb2.property("progress", 7).id(15, 8168120992201052292L).flags(4);
        bb2.property("wifiRequired", 1).id(18, 2770465219087157241L).flags(4);
        bb2.entityDone();

        ModelBuilder.EntityBuilder bb3;
        bb3 = modelBuilder.entity("GameCatEntity");
        bb3.id(3, 3387686744911170365L).lastPropertyId(3, 6697475548613960945L);
        bb3.flags(1);
        bb3.property("idDB", 6).id(1, 3612808442806682432L).flags(5);
        bb3.property("id", 9).id(2, 4156966949857829560L);
        bb3.property("title", 9).id(3, 6697475548613960945L);
        bb3.entityDone();

        ModelBuilder.EntityBuilder bb4;
        bb4 = modelBuilder.entity("UserInfo");
        bb4.id(4, 1187337065689183243L).lastPropertyId(3, 6371546750631677483L);
        bb4.flags(1);
        bb4.property("num", 6).id(1, 2078338871200255679L).flags(5);
        bb4.property("id", 9).id(2, 8302725454800154246L);
        bb4.property("name", 9).id(3, 6371546750631677483L);
        bb4.entityDone();

        ModelBuilder.EntityBuilder bb5;
        bb5 = modelBuilder.entity("GameChannelBean");
        bb5.id(9, 7844477710332573787L).lastPropertyId(2, 9129357286866842269L);
        bb5.flags(1);
        bb5.property("idDB", 6).id(1, 8672144388879722753L).flags(5);
        bb5.property("packageName", 9).id(2, 9129357286866842269L);
        bb5.entityDone();

        ModelBuilder.EntityBuilder bb6;
        bb6 = modelBuilder.entity("AllGameBean");
        // AllGameBean's property ids run from 1 to 16 with no 7. Its lastPropertyId of 16 is
        // updateTime, which is listed fifth.
        bb6.id(7, 6265156115329659818L).lastPropertyId(16, 7884239736185794544L);
        bb6.flags(1);
        bb6.property("idDB", 6).id(1, 750864624334940960L).flags(5);
        bb6.property("id", 9).id(2, 5562530831989358428L);
        bb6.property("title", 9).id(3, 1354130388588324242L);
        bb6.property("packageName", 9).id(4, 5213477247911137771L).flags(2048).indexId(6, 3952651242924868132L);
        bb6.property("updateTime", 6).id(16, 7884239736185794544L).flags(4);
        bb6.property("thumb", 9).id(5, 298370575484045537L);
        bb6.property("version", 9).id(6, 992188326225678439L);
        bb6.property("versionCode", 5).id(13, 275043437694171658L).flags(4);
        bb6.property("star", 5).id(8, 3512272449606708143L).flags(4);
        bb6.property("description", 9).id(9, 2208047949101738817L);
        bb6.property("link", 9).id(10, 5336379067757659327L);
        bb6.property("size", 9).id(11, 5547347464370728279L);
        bb6.property("log", 9).id(15, 1618024584201567076L);
        bb6.property("category", 9).id(12, 3219818109708038023L);
        bb6.property("updateAble", 1).id(14, 4715539483374826054L).flags(4);
        bb6.entityDone();

        // Serializes every finished entity block into the byte array that builder() hands to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }
}
