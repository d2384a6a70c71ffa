-- Table of LSI classes read by fu.keys.LSIClassCentreDB.initFromDB (one row per class, in id order).
CREATE TABLE IF NOT EXISTS lsiclasses (
  id BIGINT PRIMARY KEY,
  id_to BIGINT NOT NULL,
  level INT NOT NULL,
  token VARCHAR(100) NOT NULL,
  description VARCHAR(200),
  simplified VARCHAR(200),
  synonym1 VARCHAR(200),
  synonym2 VARCHAR(200),
  synonym3 VARCHAR(200),
  synonym4 VARCHAR(200),
  synonym5 VARCHAR(200),
  synonym6 VARCHAR(200),
  synonym7 VARCHAR(200),
  synonym8 VARCHAR(200)
);
