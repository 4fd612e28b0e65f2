-- Campaigns: campaigns, their sites, parameters, selections and plannings; installation visits
CREATE TABLE campagnes (
  codecampagne DOUBLE PRECISION, typedemande VARCHAR, contextecodification VARCHAR, libelle VARCHAR,
  datedebutapplication VARCHAR, datefinapplication VARCHAR, referencemarche VARCHAR, commentaire VARCHAR,
  codeintervenant VARCHAR, nomcontact VARCHAR, codeprestataire VARCHAR, codepayeur VARCHAR, codepreleveur VARCHAR,
  codesupport VARCHAR, codelisteparametres VARCHAR, typecampagne INTEGER, bancarisationautorise VARCHAR,
  codecontact INTEGER, loginmaj VARCHAR, datemaj TIMESTAMP, statut INTEGER, codegestionnaire INTEGER, typestation BIGINT
);
CREATE TABLE campagnes_sites (
  codecampagne DOUBLE PRECISION, codesite DOUBLE PRECISION, ordrepassage DOUBLE PRECISION, datepassage TIMESTAMP,
  acces VARCHAR, telcontact VARCHAR, afaire VARCHAR, typestation BIGINT
);
CREATE TABLE campagnes_parametres (
  codecampagne DOUBLE PRECISION, codeparametre VARCHAR, codeunite VARCHAR, codelieu VARCHAR, codefraction VARCHAR,
  codesupport VARCHAR, frequence VARCHAR
);
CREATE TABLE campagnes_selections (codecampagne DOUBLE PRECISION, codeselection VARCHAR);
CREATE TABLE campagnes_planif (id BIGINT, codecampagne BIGINT, datedebut TIMESTAMP, datefin TIMESTAMP, codeselection VARCHAR);
CREATE TABLE campagnes_planif_stations (planifid BIGINT, codesite BIGINT);
CREATE TABLE campagnes_planif_parametres (
  planifid BIGINT, codeparametre VARCHAR, codeunite VARCHAR, codefraction VARCHAR, codesupport VARCHAR, codelieu VARCHAR
);
-- the visit tables are read by column position (select *): their columns stand in this order
CREATE TABLE inst_visites (
  codeinstallation BIGINT, codecampagne BIGINT, codevisite BIGINT, datevisite TIMESTAMP, typecampagne BIGINT,
  logintechnicien VARCHAR, autretechnicien VARCHAR, participants VARCHAR, commentaires VARCHAR, statutvisite BIGINT,
  datemaj TIMESTAMP, loginmaj VARCHAR, datedebut TIMESTAMP, datefin TIMESTAMP, codeevenement BIGINT, idenquete BIGINT
);
CREATE TABLE inst_visites_actions (
  codeinstallation BIGINT, codecampagne BIGINT, codevisite BIGINT, responsabilite BIGINT, commentaires VARCHAR,
  echeance INTEGER, codeaction BIGINT, libelle VARCHAR, localisation BIGINT, categorie BIGINT, risque BIGINT,
  datecorrection TIMESTAMP, commentairecorrection VARCHAR, typeintervention BIGINT, typeequipement BIGINT
);
CREATE TABLE inst_visites_actions_doc (
  codeinstallation BIGINT, codecampagne BIGINT, codevisite BIGINT, codeaction BIGINT, documentname VARCHAR,
  description VARCHAR
);
CREATE TABLE inst_visites_inst_maj (
  codeinstallation BIGINT, codecampagne BIGINT, codevisite BIGINT, modification VARCHAR, valeuravant VARCHAR,
  valeurapres VARCHAR, loginmaj VARCHAR, datemaj TIMESTAMP
);
-- planned rounds of a station, which the campaign progression reads (piezometres, of 18_piezometry.sql, needs it too)
ALTER TABLE qualitometres ADD COLUMN IF NOT EXISTS nbtournees INTEGER;
-- the stations and events that the campaign SQL (and the station links of a distribution unit) read, which no other
-- part's file holds
CREATE TABLE pluviometres (
  codepluviometre INTEGER, identifiant VARCHAR, nom VARCHAR, x DOUBLE PRECISION, y DOUBLE PRECISION,
  typeprojection DOUBLE PRECISION, codecommune VARCHAR, nbtournees INTEGER
);
CREATE TABLE stations_hydro (
  codestation DOUBLE PRECISION, codehydro VARCHAR, nom VARCHAR, x DOUBLE PRECISION, y DOUBLE PRECISION,
  typeprojection DOUBLE PRECISION, codecommune VARCHAR, nbtournees INTEGER
);
CREATE TABLE evenements (
  codepiezometre INTEGER, numero INTEGER, type VARCHAR, codecampagne DOUBLE PRECISION, dateevenement TIMESTAMP
);
CREATE TABLE evenements_pluvio (codepluviometre INTEGER, numero INTEGER, codecampagne DOUBLE PRECISION, dateevenement TIMESTAMP);
CREATE TABLE evenements_hydro (
  codestation DOUBLE PRECISION, numero DOUBLE PRECISION, codecampagne DOUBLE PRECISION, dateevenement TIMESTAMP
);
CREATE TABLE evenements_installations (codeinstallation INTEGER, numero INTEGER, codecampagne INTEGER, dateevenement TIMESTAMP);
