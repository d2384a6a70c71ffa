package fu.keys;

/**
 * The LSI class definitions read by {@link LSIClassCentre}.<br>
 * Each def() hands its arguments by position to
 * {@link LSIClass#LSIClass(String, String, int, int, String, String, String[], String, int, String, String[], String, String)}:
 * token, upper token ("" for a top class), number (0: next free number),
 * max. number of subclasses (0, 10, 100, 1000), long name, simplified name,
 * synonyms, icon, dorenda flags, OSM condition, [properties,] geometry types, close-line-ring.
 * Upper classes are defined before their subclasses.
 */
public class LSIClassDefs
  {
  public static void createDefs()
    {
    // Top classes take fixed numbers 1 to 5; every subclass passes 0 and so gets the next free
    // number under its upper class.
    LSIClassCentre.def("traffic","",1,100,"Verkehr",null,null,null,0,"","","A");
    // road comes right after traffic because the road_* defs below name it as their upper token.
    LSIClassCentre.def("road","traffic",0,10,"Straße",null,null,null,0,"","","A");
    LSIClassCentre.def("road_residential","road",0,0,"Wohnstraße",null,null,null,0,
        "highway=={residential;living_street} || highway==service,service!=parking_aisle","L","A");
    // The only def here with a properties array, placed between the OSM condition and the geometry
    // types; the others pass twelve arguments.
    LSIClassCentre.def("road_main","road",0,0,"Hauptstraße",null,null,null,0,
        "highway=={primary;secondary}",new String[]{"SPEED:maxspeed","BOOL:lit"},"L","A");
    LSIClassCentre.def("road_track","road",0,0,"Feldweg",null,null,null,0,
        "highway==track,tracktype~=grade1","L","A");
    LSIClassCentre.def("parking","traffic",0,0,"Parkplatz",null,null,null,0,
        "LOSE=hotel;amenity==parking,parking^=surface","PA","A");
    LSIClassCentre.def("fuel","traffic",0,0,"Tankstelle",null,null,null,0,
        "WIN=+shop;amenity==fuel","PA","A");

    LSIClassCentre.def("shop","",2,10,"Geschäft",null,null,null,0,"shop==*","PA","A");
    // Synonyms are given as an array; null where a class has none.
    LSIClassCentre.def("shop_kiosk","shop",0,0,"Kiosk",null,new String[]{"Kiosk","Zeitungen"},null,0,
        "shop=={kiosk;newsagent}","PA","A");
    LSIClassCentre.def("shop_bakery","shop",0,0,"Bäckerei (Backwaren)",null,null,null,0,
        "DORWIN=*;shop==bakery","PA","A");

    LSIClassCentre.def("tourism","",3,10,"Tourismus",null,null,null,0,"","","A");
    LSIClassCentre.def("hotel","tourism",0,0,"Hotel (Beherbergung)",null,new String[]{"Hotel","Gasthof"},null,0,
        "tourism==hotel","PA","A");
    LSIClassCentre.def("guest_house","tourism",0,0,"Pension",null,null,null,0,
        "tourism=={guest_house;bed_and_breakfast}","PA","A");

    LSIClassCentre.def("landuse","",4,10,"Landnutzung",null,null,null,0,"","","A");
    LSIClassCentre.def("forest","landuse",0,0,"Wald",null,null,null,0,
        "landuse==forest || natural==wood","AR","R");
    LSIClassCentre.def("meadow","landuse",0,0,"Wiese",null,null,null,0,"landuse==meadow","AR","R");

    // Max. number of subclasses 0, so building takes no subclasses.
    LSIClassCentre.def("building","",5,0,"Gebäude",null,null,null,0,
        "DIFFERS=+shop,+tourism;DORLOSE=*;building==*","AR","A");

    // Called after all defs.
    LSIClassCentre.generalProperty("name");
    } // createDefs
  } // LSIClassDefs
