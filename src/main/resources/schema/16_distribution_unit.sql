-- Distribution units (UDI), their towns, downstream units and sectors
CREATE TABLE aep_udi (
  codeinstallation INTEGER, identifiant VARCHAR, nom VARCHAR, secteurgeographique VARCHAR, datecreation TIMESTAMP,
  codemodeexploitation INTEGER, nbabonnes DOUBLE PRECISION, quantiteproduite DOUBLE PRECISION,
  quantitedistribuee DOUBLE PRECISION, descriptif VARCHAR, mnemonique VARCHAR, natureeau DOUBLE PRECISION, codeuge BIGINT,
  population_decret DOUBLE PRECISION, population_permanente DOUBLE PRECISION, population_estivale DOUBLE PRECISION,
  population_hivernale DOUBLE PRECISION, originedonnees VARCHAR, statut INTEGER, loginstatut VARCHAR,
  datestatut TIMESTAMP, loginmaj VARCHAR, datemaj TIMESTAMP, longueureaubrute DOUBLE PRECISION,
  lineairehorsbranchement DOUBLE PRECISION, tauxrenouvellementreseauaep DOUBLE PRECISION, nbbranchements INTEGER,
  longueurbranchements DOUBLE PRECISION, agemoyenbranchements DOUBLE PRECISION, codesecteur BIGINT
);
-- inserted without a column list: the columns stand in this order
CREATE TABLE aep_udi_communes (codeinstallation BIGINT, codecommune VARCHAR, membre BOOLEAN);
CREATE TABLE aep_captages_udi_aval (codeinstallation BIGINT, codeinstallationaval BIGINT, niveau INTEGER);
CREATE TABLE aep_secteurs (
  identifiant BIGINT, libelle VARCHAR, commentaire VARCHAR, x DOUBLE PRECISION, y DOUBLE PRECISION,
  typeprojection DOUBLE PRECISION, codegestionnaire BIGINT, modegestion BIGINT
);
