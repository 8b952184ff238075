-- Offline places database of the app: src/main/assets/PUDB.sqlite is made from this file with
--   sqlite3 src/main/assets/PUDB.sqlite < src/main/sqlite/PUDB.sql
-- (run from the repository root; it drops and remakes the tables). SplashActivity copies it into
-- the app's databases on first start; util.PUDataBaseHelper reads it. Ids, names, parents and
-- registered voters are those of the backend stand-in's seed; idx is a place's stable number at
-- its level, which the result SMS carries. Ids compare without case (MyResultAdapter upper-cases
-- polling unit ids).

PRAGMA user_version = 1;

DROP TABLE IF EXISTS polling_units;
DROP TABLE IF EXISTS wards;
DROP TABLE IF EXISTS lgas;
DROP TABLE IF EXISTS states;
DROP TABLE IF EXISTS android_metadata;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE states (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    name TEXT NOT NULL,
    idx INTEGER NOT NULL UNIQUE
);

CREATE TABLE lgas (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    name TEXT NOT NULL,
    state_id TEXT NOT NULL COLLATE NOCASE REFERENCES states(id),
    idx INTEGER NOT NULL UNIQUE
);

CREATE TABLE wards (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    name TEXT NOT NULL,
    lga_id TEXT NOT NULL COLLATE NOCASE REFERENCES lgas(id),
    idx INTEGER NOT NULL UNIQUE
);

CREATE TABLE polling_units (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    name TEXT NOT NULL,
    ward_id TEXT NOT NULL COLLATE NOCASE REFERENCES wards(id),
    idx INTEGER NOT NULL UNIQUE,
    registered_voters INTEGER NOT NULL
);


INSERT INTO states (id, name, idx) VALUES ('st1', 'Lagos', 1);
INSERT INTO states (id, name, idx) VALUES ('st2', 'Kano', 2);

INSERT INTO lgas (id, name, state_id, idx) VALUES ('lg1', 'Ikeja', 'st1', 1);
INSERT INTO lgas (id, name, state_id, idx) VALUES ('lg2', 'Surulere', 'st1', 2);
INSERT INTO lgas (id, name, state_id, idx) VALUES ('lg3', 'Nassarawa', 'st2', 3);
INSERT INTO lgas (id, name, state_id, idx) VALUES ('lg4', 'Fagge', 'st2', 4);

INSERT INTO wards (id, name, lga_id, idx) VALUES ('wd1', 'Alausa', 'lg1', 1);
INSERT INTO wards (id, name, lga_id, idx) VALUES ('wd2', 'Oregun', 'lg1', 2);
INSERT INTO wards (id, name, lga_id, idx) VALUES ('wd3', 'Aguda', 'lg2', 3);
INSERT INTO wards (id, name, lga_id, idx) VALUES ('wd4', 'Itire', 'lg2', 4);
INSERT INTO wards (id, name, lga_id, idx) VALUES ('wd5', 'Gwagwarwa', 'lg3', 5);
INSERT INTO wards (id, name, lga_id, idx) VALUES ('wd6', 'Kawo', 'lg3', 6);
INSERT INTO wards (id, name, lga_id, idx) VALUES ('wd7', 'Kwachiri', 'lg4', 7);
INSERT INTO wards (id, name, lga_id, idx) VALUES ('wd8', 'Sabon Gari', 'lg4', 8);

INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu1', 'Alausa Primary School', 'wd1', 1, 500);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu2', 'Alausa Market Square', 'wd1', 2, 420);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu3', 'Oregun Town Hall', 'wd2', 3, 610);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu4', 'Oregun Health Centre', 'wd2', 4, 380);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu5', 'Aguda Primary School', 'wd3', 5, 450);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu6', 'Aguda Motor Park', 'wd3', 6, 520);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu7', 'Itire Community Hall', 'wd4', 7, 700);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu8', 'Itire Mosque Square', 'wd4', 8, 300);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu9', 'Gwagwarwa Primary School', 'wd5', 9, 640);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu10', 'Gwagwarwa Market', 'wd5', 10, 410);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu11', 'Kawo Dispensary', 'wd6', 11, 560);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu12', 'Kawo Junction', 'wd6', 12, 330);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu13', 'Kwachiri Primary School', 'wd7', 13, 480);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu14', 'Kwachiri Town Hall', 'wd7', 14, 590);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu15', 'Sabon Gari Market', 'wd8', 15, 720);
INSERT INTO polling_units (id, name, ward_id, idx, registered_voters) VALUES ('pu16', 'Sabon Gari Primary School', 'wd8', 16, 360);

VACUUM;
